/*
 * Carries one boundary point (coordinates, parent boundary id, its own id and modification stamp)
 * as JSON. Unknown keys are ignored on input, and null fields are omitted on output.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"BoundaryTableId", "Longitude", "Latitude", "LastModification", "Id"})
public class BoundaryLocationsDTO
{
    @JsonProperty("BoundaryTableId")
    public String boundaryTableId = "";
    @JsonProperty("Longitude")
    public Double longitude;
    @JsonProperty("Latitude")
    public Double latitude;
    @JsonProperty("LastModification")
    public Long lastModification;
    @JsonProperty("Id")
    public String id = "";

    public BoundaryLocationsDTO()
    {
    }

    // Takes both ids as Long and stores them as decimal text. For example, 7 becomes "7", and a
    // null id becomes the text "null", which NON_NULL does not omit.
    public BoundaryLocationsDTO(Long boundaryTableId, Double longitude, Double latitude, Long lastModification, Long id)
    {
        this.boundaryTableId = String.valueOf(boundaryTableId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.lastModification = lastModification;
        this.id = String.valueOf(id);
    }

    @Override
    public String toString()
    {
        // Pairs are joined without separators.
        return "boundaryTableId:" + boundaryTableId + "longitude:" + longitude + "latitude:" + latitude + "lastModification:" + lastModification + "id:" + id;
    }
}
