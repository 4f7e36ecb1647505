package io.mpos

import android.content.Context
import android.os.Looper
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.accounts.listeners.LoginListener
import io.mpos.accounts.listeners.PasswordResetRequestListener
import io.mpos.errors.MposError
import io.mpos.logger.AndroidMposLogger
import io.mpos.logger.Level
import io.mpos.logger.Logger
import io.mpos.logger.logInfo
import io.mpos.platform.MposCleanUp
import io.mpos.provider.Provider
import io.mpos.provider.ProviderMode
import io.mpos.provider.ProviderOptions
import io.mpos.provider.ProviderOptionsFactory
import io.mpos.shared.MposHelper
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.processors.listener.AccountProcessorLoginListener
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener
import io.mpos.shared.provider.di.component.SdkComponent
import io.mpos.shared.provider.di.component.saveMerchant
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.mpos.transactionprovider.TransactionProvider
import io.mpos.transactions.TransactionAction
import java.util.EnumSet
import kotlin.jvm.JvmStatic

/**
 * Provides entry points to the mPOS SDK.
 */
object Mpos {

  /**
   * Must be set before sdkComponent is first read, otherwise the lazy builder throws.
   */
  lateinit var context: Context

  @JvmStatic
  val sdkComponent: SdkComponent by lazy {
    // Built once from whichever context is set at first access; later context changes don't
    // rebuild it.
    createAndroidSdkComponentBuilder(context)
        .sdkBuildType(SdkBuildType(false))
        .build()
  }

  init {
    Logger.logger = AndroidMposLogger(Level.INFO)
    // Runs the clean-up callbacks when the main thread crashes, then hands over to the previous handler.
    val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    // Clean-up callbacks run only for crashes on the main thread; other threads go straight to the
    // previous handler.
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
      if (thread == Looper.getMainLooper().thread) {
        MposCleanUp.callCallbacks()
      }
      // The previous handler is still called after clean-up, so the default crash behaviour is
      // kept.
      defaultHandler?.uncaughtException(thread, throwable)
    }
  }

  /**
   * Retrieves the version number of the SDK.
   *
   * @return The [String] denoting the version of the SDK
   */
  @JvmStatic
  fun getVersion(): String = BuildInformation.VERSION_NUMBER

  /**
   * Creates a [Provider] for the given mode.
   *
   * @param context A [Context]
   * @param options The [ProviderOptions]
   * @return The corresponding [Provider]
   */
  @JvmStatic
  @Throws(InterruptedException::class)
  fun createProvider(context: Context, options: ProviderOptions): Provider {
    // The application context is stored so the long-lived SDK component doesn't hold on to an
    // Activity.
    Mpos.context = context.applicationContext
    logInfo(
      "mPOS",
      "+++++++++ mPOS version=${getVersion()} (${BuildInformation.VERSION_CODE})  debug build=false +++++++++"
    )
    // The merchant is saved before the mode check, so an UNKNOWN mode still leaves the options
    // stored.
    sdkComponent.saveMerchant(options)
    // Throws IllegalArgumentException for UNKNOWN before any provider is built.
    require(options.providerMode != ProviderMode.UNKNOWN) {
      "providerMode must not be UNKNOWN"
    }
    return sdkComponent.defaultProviderComponentBuilder()
      .providerOptions(options)
      .build()
      .createDefaultProvider()
  }

  /**
   * Creates a [TransactionProvider] for the given mode.
   *
   * @param context A [Context]
   * @param providerMode [ProviderMode] to be used
   * @param merchantId The merchant identifier
   * @param merchantSecret The merchant secret key
   * @return The corresponding [TransactionProvider]
   */
  @JvmStatic
  fun createTransactionProvider(
    context: Context,
    providerMode: ProviderMode,
    merchantId: String,
    merchantSecret: String
  ): TransactionProvider {
    Mpos.context = context.applicationContext
    sdkComponent.saveMerchant(merchantId, merchantSecret)
    // This blocks the calling thread until the feature toggle is resolved, which may involve I/O.
    return when (sdkComponent.isNewPaymentFeature(merchantId, providerMode)) {
      // The toggle is on, so the transaction provider comes from the payment feature component.
      true -> sdkComponent.paymentFeatureComponentBuilder()
        .merchantId(merchantId)
        .merchantSecret(merchantSecret)
        .providerMode(providerMode)
        .build()
        .provideTransactionProvider()
      // The toggle is off, so the default provider is used with every transaction action allowed.
      false -> sdkComponent.defaultProviderComponentBuilder()
        .providerOptions(
          MposHelper.getProviderOptionsFactory().createProviderOptions(
            providerMode,
            merchantId,
            merchantSecret,
            EnumSet.allOf(TransactionAction::class.java)
          )
        )
        .build()
        .createDefaultTransactionProvider()
    }
  }

  /**
   * Creates a [ProviderOptionsFactory].
   *
   * @return An instance of [ProviderOptionsFactory]
   */
  @JvmStatic
  fun getProviderOptionsFactory(): ProviderOptionsFactory = MposHelper.getProviderOptionsFactory()

  /**
   * Creates a Shared [Provider]'s instance. If a shared provider already exists, it is reused and no new
   * instance is created.
   *
   * @param context A [Context]
   * @param options The [ProviderOptions]
   *
   * @return An instance of the [Provider]
   */
  @JvmStatic
  @Throws(InterruptedException::class)
  fun getOrCreateSharedProvider(context: Context, options: ProviderOptions): Provider {
    // An existing shared provider is returned as is; the given options are ignored in that case.
    return getSharedProvider()?.also {
        logInfo("MPOS", "Reusing old instance.")
      }
      ?: createProvider(context.applicationContext, options).also { provider ->
        setSharedProvider(provider)
      }
  }

  /**
   * Sets the Shared [Provider].
   *
   * @param sharedProvider An instance of the [Provider] that should be reused.
   */
  @JvmStatic
  fun setSharedProvider(sharedProvider: Provider?): Unit = MposHelper.setSharedProvider(sharedProvider)

  /**
   * Clears the Shared [Provider] to null instance.
   */
  @JvmStatic
  fun clearSharedProvider(): Unit = MposHelper.clearSharedProvider()

  /**
   * Retrieves a Shared [Provider] instance or null.
   */
  @JvmStatic
  fun getSharedProvider(): Provider? = MposHelper.getSharedProvider()

  /**
   * Creates a [PeriodicalUpdateRunner]'s instance.
   *
   * @param accessoryParameters The [AccessoryParameters]
   * @param providerMode The ProviderMode
   * @param merchantId The merchant's Id
   * @param merchantSecret The merchant's secret
   * @param period The period of the update check executions
   * @param delay The delay of the update check executions
   *
   * @return An instance of the [PeriodicalUpdateRunner]
   */
  @JvmStatic
  fun createUpdateCheckRunner(
    accessoryParameters: List<AccessoryParameters>,
    providerMode: ProviderMode,
    merchantId: String,
    merchantSecret: String,
    period: Long,
    delay: Long
  ): PeriodicalUpdateRunner {
    // Context is not set here, so sdkComponent must already exist or context must be set earlier,
    // or this throws.
    sdkComponent.saveMerchant(merchantId, merchantSecret)
    return sdkComponent.defaultProviderComponentBuilder()
      .providerOptions(
        MposHelper.getProviderOptionsFactory().createProviderOptions(
          providerMode,
          merchantId,
          merchantSecret,
          EnumSet.allOf(TransactionAction::class.java)
        )
      )
      .build()
      .periodicalUpdateRunnerComponent()
      .executorConfig(
        ExecutorConfig(
          accessoryParameters,
          period,
          delay
        )
      )
      .build()
      .createPeriodicalUpdateRunner()
  }

  /**
   * Attempts to log in to the backend with the provided credentials.
   *
   * @param context A [Context]
   * @param providerMode The [ProviderMode] to be used
   * @param applicationIdentifier The application identifier
   * @param username The merchant's username
   * @param password The merchant's password
   * @param listener The [LoginListener] invoked when the login process is completed
   */
  @JvmStatic
  fun loginWithApplication(
    context: Context,
    providerMode: ProviderMode,
    applicationIdentifier: String,
    username: String,
    password: String,
    listener: LoginListener
  ) {
    Mpos.context = context.applicationContext
    // A new account processor is created per call for the given mode.
    sdkComponent.accountProcessor().create(providerMode)
      .login(
        applicationIdentifier,
        username,
        password,
        object : AccountProcessorLoginListener {
          // The username is passed back to the caller's listener together with the merchant
          // credentials.
          override fun success(merchantIdentifier: String, merchantSecret: String) {
            listener.onLoginSuccessful(username, merchantIdentifier, merchantSecret)
          }

          // Failures also carry the username so the caller can match results to requests.
          override fun failure(error: MposError) {
            listener.onLoginFailure(username, error)
          }
        }
      )
  }

  /**
   * Requests a password reset for the given username.
   *
   * @param context A [Context]
   * @param providerMode The [ProviderMode] to be used
   * @param applicationIdentifier The application identifier
   * @param username The username whose password is intended to be reset
   * @param listener The [PasswordResetRequestListener] invoked when the password reset request process is completed
   */
  @JvmStatic
  fun requestPasswordResetForApplication(
    context: Context,
    providerMode: ProviderMode,
    applicationIdentifier: String,
    username: String,
    listener: PasswordResetRequestListener
  ) {
    Mpos.context = context.applicationContext
    sdkComponent.accountProcessor().create(providerMode)
      .requestPasswordReset(
        applicationIdentifier,
        username,
        object : AccountProcessorPasswordResetRequestListener {
          override fun success() {
            listener.onPasswordResetRequestSuccessful(username)
          }

          override fun failure(error: MposError) {
            listener.onPasswordResetRequestFailure(username, error)
          }
        }
      )
  }
}
