// Stand-in for the AMap search SDK's WalkRouteResult: a callback parameter type only.
package com.amap.api.services.route;

public class WalkRouteResult {
}
