/*
 * Immutable serializable record of an average value for one list at a reference timestamp.
 */
package vo.config

import java.io.Serializable
import java.sql.Timestamp

data class DataAvgVO(
        val referenceDt: Timestamp,
        val listId: String,
        val avg: Double
): Serializable
