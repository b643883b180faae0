// Stand-in for the agent platform's execution API: steps, results, outputs and errors an executor deals in.
package io.soltemex.execution

import kotlinx.serialization.json.JsonElement

enum class Capability { READ, WRITE, EXECUTE }

enum class RiskLevel { LOW, HIGH }

enum class StepType { PLUGIN }

/** Why the platform cancels a run. */
class CancelReason

/** What the platform knows about the run a step belongs to. */
class ExecutionContext

sealed interface ExecutionStep {
    val stepId: String

    /** A step the platform routes to the plugin named by [pluginId]. */
    data class PluginStep(
        override val stepId: String,
        val pluginId: String,
        val action: String,
        val params: Map<String, String>
    ) : ExecutionStep
}

data class StepOutput(
    val stepId: String,
    val stdout: String,
    val exitCode: Int = 0,
    val durationMs: Long = 0,
    val warnings: List<String> = emptyList(),
    val json: Map<String, JsonElement> = emptyMap()
)

data class ExecutionMeta(val stepId: String, val finishedAt: Long) {
    companion object {
        fun now(stepId: String) = ExecutionMeta(stepId, System.currentTimeMillis())
    }
}

data class ExecutionError(val kind: String, val code: String, val message: String) {
    companion object {
        /** The step itself is wrong: unknown action, missing or forbidden input. */
        fun contractViolation(code: String, message: String) = ExecutionError("CONTRACT_VIOLATION", code, message)

        /** The outside service the step talks to failed. */
        fun externalServiceError(code: String, message: String) = ExecutionError("EXTERNAL_SERVICE_ERROR", code, message)
    }
}

sealed interface ExecutionResult {
    data class Success(val output: StepOutput, val meta: ExecutionMeta) : ExecutionResult
    data class Failure(val error: ExecutionError, val meta: ExecutionMeta) : ExecutionResult
}

interface Executor {
    suspend fun execute(step: ExecutionStep, context: ExecutionContext): ExecutionResult
    suspend fun cancel(executionId: String, reason: CancelReason): Boolean
    fun canHandle(step: ExecutionStep): Boolean
}

/** How the platform lists an executor: what it may do, how risky it gets, and the risk of each action. */
data class ExecutorMeta(
    val executorId: String,
    val executorName: String,
    val capabilities: Set<Capability>,
    val supportsRollback: Boolean,
    val maxRiskLevel: RiskLevel,
    val stepType: StepType,
    val description: String,
    val actionDescriptors: Map<String, RiskLevel>
)
