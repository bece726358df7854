/*
 * Check-synchronization reply listing numeric ids for boundaries, jobs and reference lines, under
 * the key "ReferenceLines" (plural). The lists start empty, and any list set to null is omitted
 * when serialized.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "Boundaries", "Jobs", "ReferenceLines" })
public class CheckSyncResponseDTO
{
    @JsonProperty("Boundaries")
    public List<Long> boundaries = new ArrayList<Long>();
    @JsonProperty("Jobs")
    public List<Long> jobs = new ArrayList<Long>();
    @JsonProperty("ReferenceLines")
    public List<Long> referenceLines = new ArrayList<Long>();

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Same layout as CheckSyncDTO.toString: class name, identity hash in hex, then the
        // bracketed fields.
        sb.append(CheckSyncResponseDTO.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("boundaries");sb.append('=');sb.append(((this.boundaries == null)?"<null>":this.boundaries));sb.append(',');
        sb.append("jobs");sb.append('=');sb.append(((this.jobs == null)?"<null>":this.jobs));sb.append(',');
        sb.append("referenceLines");sb.append('=');sb.append(((this.referenceLines == null)?"<null>":this.referenceLines));sb.append(',');
        // Turns the comma after the last field into the closing bracket.
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }
}
