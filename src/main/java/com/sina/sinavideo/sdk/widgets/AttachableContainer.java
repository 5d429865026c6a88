/*
 * Lets a layer widget take the layer's show and hide calls through whichever of four empty hooks
 * it overrides, since the defaults fan each call out to all four.
 */
package com.sina.sinavideo.sdk.widgets;

/**
 * A widget inside a VDVideoViewLayer. LayerManager calls onLayerShown when its layer is shown and
 * onLayerHidden when it is hidden. The widgets spell that pair in four ways, so both calls reach
 * every spelling; a widget overrides the pair it uses.
 */
public interface AttachableContainer {

	default void onLayerShown() {
		// The four hooks run in this order: onAttached, register, attach, onAttach; a widget
		// overriding several sees them in that sequence.
		onAttached();
		register();
		attach();
		onAttach();
	}

	default void onLayerHidden() {
		// Mirrors onLayerShown in the same order, so a widget pairs each attach hook with its
		// detach hook.
		onDetached();
		unregister();
		detach();
		onDetach();
	}

	default void onAttached() {
	}

	default void onDetached() {
	}

	default void register() {
	}

	default void unregister() {
	}

	default void attach() {
	}

	default void detach() {
	}

	default void onAttach() {
	}

	default void onDetach() {
	}
}
