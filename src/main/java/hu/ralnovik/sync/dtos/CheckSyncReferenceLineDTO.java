package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One entry of the check-sync request: an id and its number of points.
 */
@JsonPropertyOrder({ "Id", "Count" })
public class CheckSyncReferenceLineDTO
{
    @JsonProperty("Id")
    public String id = "";
    @JsonProperty("Count")
    public long count;

    @Override
    public String toString()
    {
        return CheckSyncReferenceLineDTO.class.getName() + "[id=" + id + ",count=" + count + "]";
    }
}
