/*
 * Tracks video layers and, for each layer, the AttachableContainer widgets found by walking its
 * view tree, and tells those widgets when their layer is shown or hidden. attachLayer registers a
 * layer once and shows it. switchLayer makes a layer current and rescans its widgets. setFullMode
 * switches visibility by each layer's position in the list. showLayer and hideLayer look the layer
 * up in layerWidgets, so a layer needs an entry there, from attachLayer or switchLayer, before it
 * is shown or hidden.
 */
package com.sina.sinavideo.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.sina.sinavideo.sdk.utils.VDLog;
import com.sina.sinavideo.sdk.widgets.AttachableContainer;
import com.sina.sinavideo.sdk.widgets.VDVideoSoundSeekBar;
import com.sina.sinavideo.sdk.widgets.VDVideoSoundSeekPercentView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps the video view layers and the widgets found inside each of them.
 */
public final class LayerManager {
	public boolean attached;
	public ArrayList<VDVideoViewLayer> layers;
	public VDVideoViewLayer currentLayer;
	private boolean hidden;
	private Hashtable<VDVideoViewLayer, ArrayList<AttachableContainer>> layerWidgets;

	public LayerManager() {
		attached = false;
		layers = new ArrayList<VDVideoViewLayer>();
		currentLayer = null;
		hidden = false;
		layerWidgets = new Hashtable<VDVideoViewLayer, ArrayList<AttachableContainer>>();
	}

	/**
	 * Checks the widgets of every layer in the table, including layers registered only through
	 * switchLayer.
	 */
	public final boolean hasSoundSeekWidget() {
		for (ArrayList<AttachableContainer> widgets : layerWidgets.values()) {
			for (AttachableContainer widget : widgets) {
				if (widget instanceof VDVideoSoundSeekBar
						|| widget instanceof VDVideoSoundSeekPercentView) {
					return true;
				}
			}
		}
		return false;
	}

	public final void setFullMode(boolean isFullMode) {

		// Counting starts at 1, so with three layers full mode shows only the second, and normal
		// mode shows the first and third.
		int i = 1;

		// even-numbered layers are shown in full mode, odd-numbered ones otherwise
		for (VDVideoViewLayer viewLayer : this.layers) {

			VDLog.d("setFullMode", viewLayer.toString());
			VDLog.d("setFullMode", String.valueOf(isFullMode));

			if ((i % 2 == 0 && isFullMode) || (i % 2 == 1 && !isFullMode)) {
				VDLog.d("setFullMode", "setFullMode:i=" + i);
				viewLayer.setVisibility(View.VISIBLE);
				this.showLayer(viewLayer);
			} else {
				viewLayer.setVisibility(View.GONE);
				this.hideLayer(viewLayer);
			}
			i++;
		}
	}

	private void showLayer(VDVideoViewLayer layer) {
		if (null != layer) {
			// get returns null for a layer that was never collected, so the layer must already
			// have an entry.
			for (AttachableContainer container : layerWidgets.get(layer)) {
				container.onLayerShown();
			}
		}
	}

	private void hideLayer(VDVideoViewLayer layer) {
		if (null != layer) {
			for (AttachableContainer container : layerWidgets.get(layer)) {
				container.onLayerHidden();
			}
		}
	}

	private void collectWidgets(ViewGroup root,
			ArrayList<AttachableContainer> viewList) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View view = root.getChildAt(i);
			if (view instanceof AttachableContainer)
				viewList.add((AttachableContainer) view);
			// Recurses into every ViewGroup, including one that is itself a container, so nested
			// containers are added depth-first after their parent.
			if (view instanceof ViewGroup) {
				collectWidgets((ViewGroup) view, viewList);
			}
		}
	}

	public final void attachLayer(VDVideoViewLayer layer) {
		this.attached = true;
		// A layer already in the list keeps its earlier widget list and is only shown again.
		if (!this.layers.contains(layer)) {
			this.layers.add(layer);
			ArrayList<AttachableContainer> widgets = new ArrayList<AttachableContainer>();
			collectWidgets(layer, widgets);
			this.layerWidgets.put(layer, widgets);
		}
		showLayer(layer);
	}

	public final void switchLayer(VDVideoViewLayer layer) {
		// Unlike attachLayer, this does not add the layer to layers, so setFullMode never reaches
		// it. Its widget list is rebuilt on every call.
		this.attached = false;
		this.currentLayer = layer;
		ArrayList<AttachableContainer> widgets = new ArrayList<AttachableContainer>();
		collectWidgets(layer, widgets);
		this.layerWidgets.put(layer, widgets);
		showLayer(layer);
	}

}
