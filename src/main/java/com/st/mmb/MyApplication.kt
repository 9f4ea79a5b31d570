/*
 * Application class that adds nothing to BmfMapApplication's setup.
 */
package com.st.mmb

import com.baidu.mapapi.base.BmfMapApplication

class MyApplication : BmfMapApplication()
