/*
 * Builds an AidConstraints from the backend's preferred and standard AID lists. createPriorities
 * sends each list through the same private conversion. That conversion copies each entry into an
 * AidPriorityEntry and sorts the result by ascending priority.
 */
package io.mpos.shared.processors.payworks.services.response.dto.mappers;

import io.mpos.core.common.obfuscated.AidConstraints;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AidConstraintsMapper {

    /**
     * A null list becomes an empty list instead of failing. A non-null list is copied, so sorting
     * never reorders the caller's input.
     */
    private List<AidConstraints.AidPriorityEntry> createAidConstraints(List<BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto> input) {
        if (input == null) {
            return Collections.emptyList();
        }

        final List<AidConstraints.AidPriorityEntry> output = new ArrayList<>(input.size());
        for (BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto entry : input) {
            output.add(new AidConstraints.AidPriorityEntry(entry.getAid(), entry.getPriority()));
        }

        // Ascending order puts the lowest number first: priorities 3, 1, 2 end up as 1, 2, 3.
        // Collections.sort is stable, so entries with equal priority keep their input order.
        Collections.sort(output, (lhs, rhs) -> Integer.compare(lhs.getPriority(), rhs.getPriority()));
        return output;
    }

    /**
     * The input itself is dereferenced without a check, so it must not be null. Only its two inner
     * lists may be null.
     */
    public AidConstraints createPriorities(BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsDto input) {
        final List<AidConstraints.AidPriorityEntry> prioritySupported = createAidConstraints(input.getPreferred());
        final List<AidConstraints.AidPriorityEntry> regularSupported = createAidConstraints(input.getStandard());
        return new AidConstraints(prioritySupported, regularSupported);
    }
}
