/*
 * Runs one capacity-sync pass. It reads the configuration through a shared InitProvider and passes
 * its connections and options to a new CapacityManager, which does the work. A null configuration
 * ends the launch early, before the end message is logged.
 */
import provider.InitProvider

import manager.CapacityManager

import org.slf4j.LoggerFactory

import vo.config.ConnectionVO
import vo.config.OptionsVO

class EmsCapacityMain {
    private val logger = LoggerFactory.getLogger(this.javaClass)

    private lateinit var connection: List<ConnectionVO>
    private lateinit var option: OptionsVO

    companion object {
        val initProvider = InitProvider()
    }

    fun launcher() {
        logger.info("EMS Capacity Module Start")
        val config = initProvider.getConfiguration() ?: return
        connection = config.connections
        option = config.options

        CapacityManager(connection, option).executeManager()
        logger.info("EMS Capacity Module End")
    }

}
