/*
 * Carries one point of a reference line as JSON: the owning line's id, coordinates, a numeric
 * point type, its own id and a modification stamp. Unknown keys are ignored on input, and null
 * fields are omitted on output.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "LineId", "Longitude", "Latitude", "PointType", "Id", "LastModification"})
public class ReferenceLinePointsDTO
{
    @JsonProperty("LineId")
    public String lineId = "";
    @JsonProperty("Longitude")
    public Double longitude;
    @JsonProperty("Latitude")
    public Double latitude;
    @JsonProperty("PointType")
    public Long pointType;
    @JsonProperty("Id")
    public String id = "";
    @JsonProperty("LastModification")
    public Long lastModification;

    public ReferenceLinePointsDTO()
    {
    }

    // Unlike the other location DTOs, this constructor takes the ids as text and stores them
    // unchanged.
    public ReferenceLinePointsDTO(String lineId, Double longitude, Double latitude, Long pointType, String id, Long lastModification)
    {
        this.lineId = lineId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.pointType = pointType;
        this.id = id;
        this.lastModification = lastModification;
    }

    @Override
    public String toString()
    {
        // Pairs are joined without separators.
        return "lineId:" + lineId + "longitude:" + longitude + "latitude:" + latitude + "pointType:" + pointType + "id:" + id + "lastModification:" + lastModification;
    }
}
