/*
 * Loads the database plugin and prints its identity, executor metadata and actions, then stops
 * when no arguments are given. Otherwise the first argument names the action, and the rest become
 * parameters of a single PluginStep with id "step-1". That step is run through a fresh executor
 * inside runBlocking, because execute is a suspend function. The sealed result is printed as
 * stdout, exit code and JSON data on success, or as error code and message on failure.
 */
package example

import io.soltemex.execution.ExecutionContext
import io.soltemex.execution.ExecutionResult
import io.soltemex.execution.ExecutionStep
import io.soltemex.plugin.PluginConfig
import io.soltemex.plugins.database.DatabasePlugin
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject

/**
 * Does the platform's part: loads the plugin, lists what it offers, and runs one step given as
 * `<action> key=value ...`, e.g. `query type=sqlite host=- username=- password=- database=/tmp/a.db sql="SELECT 1"`.
 */
fun main(args: Array<String>) = runBlocking {
    val plugin = DatabasePlugin()
    println("Plugin: ${plugin.pluginId} ${plugin.version} (${plugin.displayName})")
    println(plugin.executorMeta())
    plugin.actions().forEach { println("Action ${it.name} [${it.riskLevel}] required=${it.requiredParams} optional=${it.optionalParams}") }
    if (args.isEmpty()) {
        println("Usage: <action> key=value ...")
        return@runBlocking
    }

    val executor = plugin.createExecutor(PluginConfig())
    // Each argument is split at its first '=', so "database=/tmp/a.db" gives "database" to
    // "/tmp/a.db". An argument without '=' gives an empty value. For a repeated key, the last one
    // wins.
    val params = args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") }
    // args[0] is safe here because the empty case returned above.
    val step = ExecutionStep.PluginStep("step-1", plugin.pluginId, args[0], params)
    println("--- ${args[0]} ---")
    when (val result = executor.execute(step, ExecutionContext())) {
        is ExecutionResult.Success -> {
            println(result.output.stdout)
            println("exit code: ${result.output.exitCode}")
            // The map is wrapped in a JsonObject so it prints as JSON text; empty data prints
            // nothing.
            if (result.output.json.isNotEmpty()) println("data: ${JsonObject(result.output.json)}")
        }
        is ExecutionResult.Failure -> println("FAILED ${result.error.code}: ${result.error.message}")
    }
}
