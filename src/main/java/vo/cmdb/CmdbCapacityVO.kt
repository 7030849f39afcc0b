/*
 * Holds one CI's CPU, memory and disk averages at a reference time, with its mapping id.
 */
package vo.cmdb

import java.io.Serializable
import java.sql.Timestamp

data class CmdbCapacityVO(
        val ciId: String,
        val referenceDt: Timestamp,
        val cpuAvg: Double,
        val memoryAvg: Double,
        val diskAvg: Double,
        val mappingId: String
): Serializable
