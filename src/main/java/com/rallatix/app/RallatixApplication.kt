package com.rallatix.app

import android.app.Application
import com.rallatix.app.core.UpdateManager
import com.rallatix.app.data.InvoiceRepository

class RallatixApplication : Application() {
    /** One repository for the whole app; every view model reads it from here. */
    val invoiceRepository: InvoiceRepository by lazy { InvoiceRepository() }

    override fun onCreate() {
        super.onCreate()
        UpdateManager.init(this)
    }
}
