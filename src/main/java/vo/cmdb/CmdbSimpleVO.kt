/*
 * Pairs a CI's id and name with its mapping id.
 */
package vo.cmdb

import java.io.Serializable

data class CmdbSimpleVO(
        val ciId: String,
        val ciName: String,
        val mappingId: String
): Serializable
