/*
 * Stand-in for the location SDK's SensorDirectListener, which CompassSensor implements. Nothing
 * calls it through this type, so it declares no members.
 */
package com.baidu.location;

interface SensorDirectListener {
}
