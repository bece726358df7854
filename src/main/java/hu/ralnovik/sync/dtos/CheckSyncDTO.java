/*
 * Check-synchronization request body with one list each for boundaries, jobs and reference lines.
 * The lists start empty, so a default instance serializes three empty arrays. There is no NON_NULL
 * rule, so a list set to null is written as JSON null. Note that the reference list's key is
 * "ReferenceLine", singular, unlike the response type.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({ "Boundaries", "Jobs", "ReferenceLine" })
public class CheckSyncDTO
{
    @JsonProperty("Boundaries")
    public List<CheckSyncBoundaryDTO> boundaries = new ArrayList<CheckSyncBoundaryDTO>();
    @JsonProperty("Jobs")
    public List<CheckSyncJobDTO> jobs = new ArrayList<CheckSyncJobDTO>();
    @JsonProperty("ReferenceLine")
    public List<CheckSyncReferenceLineDTO> referenceLine = new ArrayList<CheckSyncReferenceLineDTO>();

    public CheckSyncDTO()
    {
    }

    // Keeps the given list objects themselves, so later changes by the caller show up here.
    public CheckSyncDTO(List<CheckSyncBoundaryDTO> boundaries, List<CheckSyncJobDTO> jobs, List<CheckSyncReferenceLineDTO> referenceLine)
    {
        this.boundaries = boundaries;
        this.jobs = jobs;
        this.referenceLine = referenceLine;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Produces ClassName@identityHash[boundaries=...,jobs=...,referenceLine=...], with null
        // lists shown as <null>.
        sb.append(CheckSyncDTO.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("boundaries");sb.append('=');sb.append(((this.boundaries == null)?"<null>":this.boundaries));sb.append(',');
        sb.append("jobs");sb.append('=');sb.append(((this.jobs == null)?"<null>":this.jobs));sb.append(',');
        sb.append("referenceLine");sb.append('=');sb.append(((this.referenceLine == null)?"<null>":this.referenceLine));sb.append(',');
        // Each field appends a trailing comma; the last one is overwritten with the closing
        // bracket.
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }
}
