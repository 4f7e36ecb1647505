/*
 * Chooses which card applications a payment may use by matching application identifiers against
 * prefix rules that carry priorities. evaluate tries the preferred rules first and uses the
 * standard rules only when no preferred rule matches. Within the chosen rule list,
 * selectByConstraints keeps the applications hit by one priority group, and the result is sorted
 * by application index.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

internal class AidApplicationEvaluator(private val aidConstraints: AidConstraints) : AidEvaluator {

    companion object {
        /**
         * Index given to applications without one, so they sort after any application with a
         * smaller index.
         */
        private const val UNDEFINED_INDEX = 255
    }

    override fun evaluate(
        applications: List<DefaultApplicationInformation>
    ): List<DefaultApplicationInformation> {
        val preferred = selectByConstraints(aidConstraints.preferredPriorities, applications)
        if (preferred.isNotEmpty()) {
            return preferred.sortedWith(ApplicationIndexComparator(UNDEFINED_INDEX))
        }
        val standard = selectByConstraints(aidConstraints.standardPriorities, applications)
        if (standard.isNotEmpty()) {
            return standard.sortedWith(FallbackIndexComparator(UNDEFINED_INDEX))
        }
        return emptyList()
    }

    private fun selectByConstraints(
        constraints: List<AidConstraints.AidPriorityEntry>,
        applicationInformations: List<DefaultApplicationInformation>
    ): List<DefaultApplicationInformation> {
        // A null identifier never matches, and a rule survives only if its aid is a prefix of some
        // application's identifier.
        val filtered = constraints.filter { constraint ->
            applicationInformations.any {
                it.applicationIdentifier?.startsWith(constraint.aid) == true
            }
        }
        // groupBy keeps the order in which priorities first appear, so with matching rules A1
        // (priority 2) then A2 (priority 1), priority 2 is kept.
        val priorityToGroups = filtered.groupBy { it.priority }
        // keep only the group of the first matching priority
        val highest = priorityToGroups.toList().take(1)
        val selected = mutableListOf<AidConstraints.AidPriorityEntry>()
        highest.forEach { selected.addAll(it.second) }
        val result = mutableListOf<DefaultApplicationInformation>()
        // Applications are added rule by rule, so one matched by two selected prefixes appears
        // twice.
        selected.forEach { constraint ->
            applicationInformations.forEach {
                if (it.applicationIdentifier?.startsWith(constraint.aid) == true) {
                    result.add(it)
                }
            }
        }
        return result
    }
}
