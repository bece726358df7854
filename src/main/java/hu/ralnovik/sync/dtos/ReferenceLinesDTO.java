/*
 * Carries one reference line as JSON, in the same shape ReferenceLinesDAO reads from and writes to
 * the ReferenceLines table. The owning job, line and boundary ids are text. LastModification is
 * the sync stamp, while navigation mode, pivot offset, surroundings, heading and creation date are
 * stored values. Unknown keys are ignored on input, and null fields are omitted on output.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "JobId", "LineId", "LastModification", "NavigationMode", "BoundaryId", "PivotOffset", "Surroundings", "Heading", "CreationDate", "Name"})
public class ReferenceLinesDTO
{
    @JsonProperty("JobId")
    public String jobId = "";
    @JsonProperty("LineId")
    public String lineId = "";
    @JsonProperty("BoundaryId")
    public String boundaryId = "";
    @JsonProperty("LastModification")
    public Long lastModification;
    @JsonProperty("NavigationMode")
    public Long navigationMode;
    @JsonProperty("PivotOffset")
    public Double pivotOffset;
    @JsonProperty("Surroundings")
    public Integer surroundings;
    @JsonProperty("Heading")
    public Double heading;
    @JsonProperty("CreationDate")
    public Long creationDate;
    // Unlike the other text fields, Name defaults to null, so a line without a name leaves Name
    // out of the JSON.
    @JsonProperty("Name")
    public String name;

    public ReferenceLinesDTO()
    {
    }

    // boundaryId arrives as a Long and is stored as decimal text, so 0L becomes "0". surroundings
    // is a primitive int, so this constructor cannot leave it null.
    public ReferenceLinesDTO(String jobId, String lineId, Long lastModification, Long navigationMode, Long boundaryId, Double pivotOffset, int surroundings, Double heading, Long creationdate, String name)
    {
        this.jobId = jobId;
        this.lineId = lineId;
        this.lastModification = lastModification;
        this.navigationMode = navigationMode;
        this.boundaryId = String.valueOf(boundaryId);
        this.pivotOffset = pivotOffset;
        this.surroundings = surroundings;
        this.heading = heading;
        this.creationDate = creationdate;
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Pairs are joined without separators, for logging only.
        return "jobId:" + jobId + "lineId:" + lineId + "lastModification:" + lastModification + "navigationMode:" + navigationMode + "boundaryId:" + boundaryId + "pivotOffset:" + pivotOffset + "surroundings:" + surroundings + "heading:" + heading + "creationDate:" + creationDate + "name:" + name;
    }
}
