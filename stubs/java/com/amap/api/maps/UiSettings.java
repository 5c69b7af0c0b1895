// Stand-in for the AMap SDK's UiSettings: the map controls' flags; no control is drawn.
package com.amap.api.maps;

public final class UiSettings {

    /**
     * The flag is ignored in this stub, unlike the SDK, which shows or hides the map's zoom
     * buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
