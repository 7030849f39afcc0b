/*
 * Mutable serializable options whose nullable deleteDate maps to JSON key "deleteDate" and
 * defaults to 30.
 */
package vo.config

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class OptionsVO(@JsonProperty("deleteDate")
                     var deleteDate: Long? = 30): Serializable
