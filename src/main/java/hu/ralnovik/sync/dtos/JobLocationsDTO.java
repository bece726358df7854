/*
 * Carries one recorded job location point as JSON: time stamp, coordinates, line and section
 * state, the owning job's id and a modification stamp. Unknown incoming keys are ignored, and null
 * fields are left out on output.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "TimeStamp", "IsLineOn", "Longitude", "Id", "JobId", "Latitude", "LastModification", "Sections", "SectionNumber" })
public class JobLocationsDTO
{
    @JsonProperty("TimeStamp")
    public Long timeStamp;
    // An Integer rather than a boolean, so it keeps whatever number the source sends.
    @JsonProperty("IsLineOn")
    public Integer isLineOn;
    @JsonProperty("Longitude")
    public Double longitude;
    @JsonProperty("Id")
    public String id = "";
    @JsonProperty("JobId")
    public String jobId = "";
    @JsonProperty("Latitude")
    public Double latitude;
    @JsonProperty("LastModification")
    public Long lastModification;
    @JsonProperty("Sections")
    public Integer sections;
    @JsonProperty("SectionNumber")
    public Integer sectionNumber;

    public JobLocationsDTO()
    {
    }

    // Takes id and jobId as Long and stores them as decimal text; a null Long becomes the text
    // "null". The other arguments are stored unchanged.
    public JobLocationsDTO(Long timeStamp, Integer isLineOn, Double longitude, Long id, Long jobId, Double latitude, Long lastModification, Integer sections, Integer sectionNumber)
    {
        this.timeStamp = timeStamp;
        this.isLineOn = isLineOn;
        this.longitude = longitude;
        this.id = String.valueOf(id);
        this.jobId = String.valueOf(jobId);
        this.latitude = latitude;
        this.lastModification = lastModification;
        this.sections = sections;
        this.sectionNumber = sectionNumber;
    }

    @Override
    public String toString()
    {
        // Pairs are concatenated without separators.
        return "timeStamp:" + timeStamp + "isLineOn:" + isLineOn + "longitude:" + longitude + "id:" + id + "jobId:" + jobId + "latitude:" + latitude + "lastModification:" + lastModification + "sections:" + sections + "sectionNumber:" + sectionNumber;
    }
}
