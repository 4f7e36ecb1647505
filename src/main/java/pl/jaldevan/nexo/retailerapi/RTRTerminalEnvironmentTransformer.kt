/*
 * Converts RTRTerminalEnvironment to and from its value string for Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRTerminalEnvironmentTransformer: Transform<RTRTerminalEnvironment> {

    /**
     * Falls back to name, then to an empty string.
     */
    override fun write(value: RTRTerminalEnvironment?): String = value?.value ?: value?.name ?: ""

    override fun read(value: String?): RTRTerminalEnvironment? = enumValues<RTRTerminalEnvironment>().firstOrNull { it.value == value }

}
