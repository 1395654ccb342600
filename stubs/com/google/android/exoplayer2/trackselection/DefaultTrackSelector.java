// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
// It keeps the parameters it is given; with no renderers here, nothing reads them.
package com.google.android.exoplayer2.trackselection;

import java.util.HashSet;
import java.util.Set;

public class DefaultTrackSelector {
    private Parameters parameters = new ParametersBuilder().build();

    /**
     * The factory is ignored, unlike ExoPlayer, which uses it to make adaptive selections.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {}

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
        private final Set<Integer> disabledRenderers;

        private Parameters(Set<Integer> disabledRenderers) {
            this.disabledRenderers = disabledRenderers;
        }
    }

    public static final class ParametersBuilder {
        private final Set<Integer> disabledRenderers = new HashSet<>();

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        public Parameters build() {
            return new Parameters(new HashSet<>(disabledRenderers));
        }
    }
}
