// Stand-in for com.google.firebase.components.DependencyCycleException (Firebase (firebase-components, not used for real: Firebase is not rebuilt)).
package com.google.firebase.components;

import java.util.Arrays;
import java.util.List;

public class DependencyCycleException extends IllegalArgumentException {
    private final List<?> componentsInCycle;

    public DependencyCycleException(List<?> componentsInCycle) {
        super("Dependency cycle detected: " + Arrays.toString(componentsInCycle.toArray()));
        this.componentsInCycle = componentsInCycle;
    }
}
