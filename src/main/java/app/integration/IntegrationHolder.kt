package app.integration

import com.elnorel.elnorel.feature.legacy.integration.ui.Integration

// Takes an integration without keeping it.
class IntegrationHolder(integration: Integration)
