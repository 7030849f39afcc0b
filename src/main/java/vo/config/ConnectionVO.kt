/*
 * Describes one database connection entry, whose fields are bound by name from the YAML
 * connections list.
 */
package vo.config

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ConnectionVO(@JsonProperty("id") val id: String,
                        @JsonProperty("url") val url: String,
                        @JsonProperty("username") val username: String,
                        @JsonProperty("password") val password: String): Serializable
