/*
 * Jackson-mapped holder for one transaction name, read and written under the key transactionName;
 * unknown JSON properties are skipped when reading.
 */
package hu.ralnovik.sync.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionNameDTO {

    @JsonProperty("transactionName")
    public String transactionName = "";

    public TransactionNameDTO() {
    }

    public TransactionNameDTO(String transactionName) {
        this.transactionName = transactionName;
    }

}
