/*
 * Stand-in for com.baidu.mapapi.MKBusLineResult of the Baidu Map SDK v1. The project only names it in
 * MKSearchListener and starts no search that answers with it.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
