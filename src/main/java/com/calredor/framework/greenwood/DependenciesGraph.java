/*
 * Keeps one process-wide Dagger ObjectGraph behind an eager singleton; setModule must run before
 * inject or injectStatics, which otherwise throw IllegalStateException.
 */
package com.calredor.framework.greenwood;

import dagger.ObjectGraph;

public class DependenciesGraph {

    private static DependenciesGraph graph = new DependenciesGraph();

    public static DependenciesGraph getInstance() {
        return graph;
    }

    private ObjectGraph objectGraph;

    /**
     * Each call builds a fresh graph, replacing the previous one and its cached singletons.
     */
    public void setModule(Object module) {
        objectGraph = ObjectGraph.create(module);
    }

    public void inject(Object obj) {
        if (objectGraph == null) {
            throw new IllegalStateException("Set AppContextModule to DependenciesGraph");
        }
        objectGraph.inject(obj);
    }

    public void injectStatics() {
        if (objectGraph == null) {
            throw new IllegalStateException("Set AppContextModule to DependenciesGraph");
        }
        objectGraph.injectStatics();
    }

}
