/*
 * Stand-in for Baidu's map application (served by no registry): there is no map SDK to set up.
 */
package com.baidu.mapapi.base

import android.app.Application

open class BmfMapApplication : Application()
