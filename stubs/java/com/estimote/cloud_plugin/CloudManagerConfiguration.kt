// Stands in for the cloud plug-in's configuration of the Estimote Cloud client (an outside service).
package com.estimote.cloud_plugin

object CloudManagerConfiguration
