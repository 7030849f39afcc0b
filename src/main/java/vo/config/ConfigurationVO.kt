/*
 * Bundles the parsed connection entries with the run options.
 */
package vo.config

import java.io.Serializable

data class ConfigurationVO(
        val connections: List<ConnectionVO>,
        val options: OptionsVO
): Serializable
