// Stand-in for the agent platform's plug-in API: what a plug-in declares and how the platform gets its executor.
package io.soltemex.plugin

import io.soltemex.execution.Capability
import io.soltemex.execution.Executor
import io.soltemex.execution.ExecutorMeta
import io.soltemex.execution.RiskLevel

enum class PluginKind { TOOL }

/** Settings the platform hands to a plug-in when it asks for an executor. */
class PluginConfig

data class PluginAction(
    val name: String,
    val description: String,
    val riskLevel: RiskLevel,
    val requiredCapabilities: Set<Capability>,
    val requiredParams: List<String>,
    val optionalParams: List<String>
)

interface SoltemexPlugin {
    val pluginId: String
    val displayName: String
    val version: String
    val kinds: Set<PluginKind>
    fun createExecutor(config: PluginConfig): Executor
    fun executorMeta(): ExecutorMeta
    fun actions(): List<PluginAction>
}
