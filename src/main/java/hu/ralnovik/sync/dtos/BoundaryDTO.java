/*
 * Carries one boundary record as JSON for sync, with fields bound to capitalised keys in a fixed
 * order. Text fields start as empty strings and numeric fields as null, so an unset number is left
 * out of the output while an unset text field is written empty.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Unknown incoming keys are ignored, and null fields are omitted when writing JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"Id", "Address", "Area", "Path", "Comment", "InitialLongitude", "InitialLatitude", "IsDeleted", "LastModification", "Uuid"})
public class BoundaryDTO
{
    @JsonProperty("Id")
    public String id = "";
    @JsonProperty("Address")
    public String address = "";
    @JsonProperty("Area")
    public Double area;
    @JsonProperty("Path")
    public Double path;
    @JsonProperty("Comment")
    public String comment = "";
    @JsonProperty("InitialLongitude")
    public Double initialLongitude;
    @JsonProperty("InitialLatitude")
    public Double initialLatitude;
    // IsDeleted is a number here, unlike the text IsDeleted in JobsDTO.
    @JsonProperty("IsDeleted")
    public Long isDeleted;
    @JsonProperty("LastModification")
    public Long lastModification;
    @JsonProperty("Uuid")
    public String uuid = "";

    public BoundaryDTO()
    {
    }

    // Stores every argument as given; passing null for a text field replaces its empty default, so
    // NON_NULL then omits that field.
    public BoundaryDTO(String id , String address, Double area, Double path, String comment, Double initialLong, Double initialLat, Long isDeleted, Long lastModification, String uuid)
    {
        this.id = id;
        this.address = address;
        this.area = area;
        this.path = path;
        this.comment = comment;
        this.initialLongitude = initialLong;
        this.initialLatitude = initialLat;
        this.isDeleted = isDeleted;
        this.lastModification = lastModification;
        this.uuid = uuid;
    }

    @Override
    public String toString()
    {
        // The name:value pairs are joined without separators, so this output suits logging rather
        // than parsing.
        return "id:" + id + "address:"+ address +"area:" + area + "path:" + path + "comment:" + comment + "initialLongitude:" + initialLongitude + "initialLatitude:" + initialLatitude + "isDeleted:" + isDeleted + "lastModification:" + lastModification + "uuid:" + uuid;
    }
}
