/*
 * Carries one job record as JSON for sync: descriptive text, initial coordinates, vehicle and
 * coverage figures, duration, the linked boundary's uuid, a modification stamp and a free-form
 * extras string. Text fields default to empty strings and numeric fields to null. With NON_NULL,
 * unset numbers are omitted but unset text is written as empty. Unknown incoming keys are ignored,
 * so newer server fields do not break reading.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "Id", "IsDeleted", "Address", "OrderedBy", "Type", "Description", "Worker", "Date", "InitialLongitude", "InitialLatitude", "CenterOffset", "Overlap", "VehicleWidth", "AvarageSpeed", "Path", "CultivatedArea", "DurationInMin", "BoundaryUuid", "LastModification", "Uuid", "Extras" })
public class JobsDTO
{
    @JsonProperty("Id")
    public String id = "";
    // IsDeleted is text here, while BoundaryDTO holds it as a number; callers must convert between
    // the two.
    @JsonProperty("IsDeleted")
    public String isDeleted = "";
    @JsonProperty("Address")
    public String address = "";
    @JsonProperty("OrderedBy")
    public String orderedBy = "";
    @JsonProperty("Type")
    public String type = "";
    @JsonProperty("Description")
    public String description = "";
    @JsonProperty("Worker")
    public String worker = "";
    // Date is kept as text exactly as received, with no parsing.
    @JsonProperty("Date")
    public String date = "";
    @JsonProperty("InitialLongitude")
    public Double initialLongitude;
    @JsonProperty("InitialLatitude")
    public Double initialLatitude;
    // CenterOffset, Overlap and VehicleWidth are whole numbers (Long), so fractional JSON values
    // have to be coerced by the mapper.
    @JsonProperty("CenterOffset")
    public Long centerOffset;
    @JsonProperty("Overlap")
    public Long overlap;
    @JsonProperty("VehicleWidth")
    public Long vehicleWidth;
    // The JSON key keeps this exact spelling; renaming it breaks the match with the serialized
    // field.
    @JsonProperty("AvarageSpeed")
    public Double avarageSpeed;
    @JsonProperty("Path")
    public Double path;
    @JsonProperty("CultivatedArea")
    public Long cultivatedArea;
    @JsonProperty("DurationInMin")
    public Long durationInMin;
    // Links the job to a boundary by uuid text rather than by numeric id.
    @JsonProperty("BoundaryUuid")
    public String boundaryUuid = "";
    @JsonProperty("LastModification")
    public Long lastModification;
    @JsonProperty("Uuid")
    public String uuid = "";
    // Free-form text passed through unchanged.
    @JsonProperty("Extras")
    public String extras = "";

    public JobsDTO()
    {
    }

    // The 21 parameters follow the same order as the JsonPropertyOrder list, and each one is
    // stored as given. Passing null for a text parameter replaces its empty default, so that field
    // is then omitted from the JSON.
    public JobsDTO(String id, String isDeleted, String address, String orderedBy, String type, String description,
                   String worker, String date, Double initialLongitude, Double initialLatitude, Long centerOffset,
                   Long overlap, Long vehicleWidth, Double avarageSpeed, Double path, Long cultivatedArea,
                   Long durationInMin, String boundaryUuid, Long lastModification, String uuid, String extras)
    {
        this.id = id;
        this.isDeleted = isDeleted;
        this.address = address;
        this.orderedBy = orderedBy;
        this.type = type;
        this.description = description;
        this.worker = worker;
        this.date = date;
        this.initialLongitude = initialLongitude;
        this.initialLatitude = initialLatitude;
        this.centerOffset = centerOffset;
        this.overlap = overlap;
        this.vehicleWidth = vehicleWidth;
        this.avarageSpeed = avarageSpeed;
        this.path = path;
        this.cultivatedArea = cultivatedArea;
        this.durationInMin = durationInMin;
        this.boundaryUuid = boundaryUuid;
        this.lastModification = lastModification;
        this.uuid = uuid;
        this.extras = extras;
    }

    @Override
    public String toString()
    {
        // The whole record is flattened into one line of name:value pairs with no separators, for
        // logging.
        return "id:" + id + "isDeleted:" + isDeleted + "address:" + address + "orderedBy:" + orderedBy + "type:" +
                type + "description:" + description + "worker:" + worker + "date:" + date + "initialLongitude:" +
                initialLongitude + "initialLatitude:" + initialLatitude + "centerOffset:" + centerOffset + "overlap:" +
                overlap + "vehicleWidth:" + vehicleWidth + "avarageSpeed:" + avarageSpeed + "path:" + path +
                "cultivatedArea:" + cultivatedArea + "durationInMin:" + durationInMin + "boundaryUuid:" +
                boundaryUuid + "lastModification:" + lastModification + "uuid:" + uuid + "extras:" + extras;
    }
}
