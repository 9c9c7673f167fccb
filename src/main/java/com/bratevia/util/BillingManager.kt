/*
 * Keeps one Play Billing client and matches the stored pro flag in Persistent to the user's in-app
 * purchase of a single product. checkPurchases queries purchases at once when the client is ready;
 * otherwise it connects, caches product details and then queries purchases. processPurchases and
 * onPurchasesUpdated lead to handlePurchase and restartApp, which save the flag and notify the
 * registered MainActivity. When no activity is registered, the shouldRestart field holds the
 * notification until one registers. initialize must run before any other call, because the client
 * is lateinit and reading it earlier throws.
 */
package com.bratevia.util

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.bratevia.MainActivity
import com.bratevia.datalayer.Persistent

object BillingManager : PurchasesUpdatedListener {

    private const val ITEM_SKU_PRO = "pro.version.chord"
    private val LIST_OF_PRODUCTS: List<String> = listOf(ITEM_SKU_PRO)
    /**
     * Filled only by queryProductDetails after a successful connection; launchBillingFlow does
     * nothing while this is empty.
     */
    private val productDetailsParamsList: MutableList<ProductDetails> = mutableListOf()
    private var billingCommunicator: BillingCommunicator? = null
    private lateinit var mBillingClient: BillingClient
    /**
     * Set when the pro status changed while no communicator was registered, so the change can be
     * delivered once an activity registers.
     */
    private var shouldRestart = false

    @JvmStatic
    fun initialize(context: Context) {
        // Repeated calls keep the first client and its listener, and ignore the later context.
        if (!::mBillingClient.isInitialized) {
            mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().apply { enableOneTimeProducts() }
                    .build())
                .setListener(this).build()
        } else {
            SLog.d("${javaClass.simpleName} is already initialized")
        }
    }

    @JvmStatic
    fun unInitializeBillingCommunicator() {
        billingCommunicator = null
    }

    @JvmStatic
    fun initializeBillingCommunicator(activity: AppCompatActivity) {
        // Only a MainActivity may be passed; any other activity makes this cast throw
        // ClassCastException.
        billingCommunicator = activity as MainActivity
        // Delivers a status change that happened while no activity was registered, then clears the
        // flag so it is delivered only once.
        if (shouldRestart) {
            billingCommunicator?.paymentStatusChanged()
            shouldRestart = false
        }
    }

    @JvmStatic
    fun checkPurchases() {
        SLog.d("checkSubscription")
        // On a ready client the product details are not fetched again, so the cache keeps whatever
        // an earlier connection loaded.
        if (mBillingClient.isReady) {
            queryPurchases()
        } else {
            connectWithGooglePlay()
        }
    }

    private fun connectWithGooglePlay() {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup or a disconnect is only logged; the next checkPurchases call
                // finds the client not ready and connects again.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails()
                    SLog.d("onBillingSetupFinished")
                }
            }

            override fun onBillingServiceDisconnected() {
                SLog.d("onBillingServiceDisconnected")
            }
        })
    }

    internal fun queryProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        params.setProductList(productList.apply {
            for (product in LIST_OF_PRODUCTS) {
                add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build())
            }
        })
        SLog.d("queryProductDetailsAsync")
        mBillingClient.queryProductDetailsAsync(params.build()) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // An empty result keeps the previous cache and skips the purchase query.
                if (productDetailsList.productDetailsList.isNotEmpty()) {
                    productDetailsParamsList.clear()
                    for (productDetails in productDetailsList.productDetailsList) {
                        productDetailsParamsList.add(productDetails)
                    }
                    if (productDetailsParamsList.isNotEmpty()) {
                        queryPurchases()
                    }
                }
            }
        }
    }

    private fun queryPurchases() {
        // The response code is ignored, and the returned list is passed on as it is.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP).build()) { _, purchases ->
            processPurchases(purchases)
        }
    }

    /**
     * Example: the pro product is owned and the stored flag is false; if acknowledged, the flag
     * becomes true, and if not, it is acknowledged first. An empty or null list with the flag true
     * sets it to false. A non-empty list without the pro product changes nothing.
     */
    private fun processPurchases(purchases: List<Purchase>?) {
        if (purchases != null) {
            if (purchases.isNotEmpty()) {
                purchases.forEach {
                    if (it.products.contains(ITEM_SKU_PRO)) { // Pro
                        if (!Persistent.getPersistent().isPro) { // if persistent is not pro
                            SLog.d("Pro user, in free mode!")
                            // handlePurchase acts only on PURCHASED, so a pending purchase leaves
                            // the flag false for now.
                            if (it.isAcknowledged) {
                                restartApp(true)
                            } else {
                                handlePurchase(it)
                            }
                        } else { // if persistent is pro
                            SLog.d("Pro user, pro mode - do nothing")
                        }
                    }
                }
            } else {
                if (Persistent.getPersistent().isPro) {
                    restartApp(false)
                }
            }
        } else {
            if (Persistent.getPersistent().isPro) {
                SLog.d("No purchases, but pro mode!")
                restartApp(false)
            }
        }
    }

    /**
     * The flag is saved before anyone is notified, so an activity that registers later reads the
     * new value.
     */
    private fun restartApp(pro: Boolean) {
        Persistent.getPersistent().isPro = pro
        Persistent.getPersistent().save()
        billingCommunicator?.run {
            paymentStatusChanged()
            shouldRestart = false
        } ?: run {
            shouldRestart = true
        }
    }

    /**
     * Consuming removes ownership, so a successful consume stores false; a failed one leaves the
     * flag unchanged.
     */
    fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        mBillingClient.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                restartApp(false)
            }
        }
    }

    @JvmStatic
    fun launchBillingFlow(mActivity: Activity?) {
        SLog.d("launchBillingFlow")
        if (productDetailsParamsList.isNotEmpty()) {
            val billingFlowParamsProductDetailsParamsList = mutableListOf<BillingFlowParams.ProductDetailsParams>()
            for (productDetails in productDetailsParamsList) {
                // Products without one-time offer details are left out, because only INAPP
                // products are requested.
                productDetails.oneTimePurchaseOfferDetails?.let {
                    billingFlowParamsProductDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build())
                }
            }
            if (billingFlowParamsProductDetailsParamsList.isNotEmpty()) {
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(billingFlowParamsProductDetailsParamsList)
                    .build()
                // With a null activity, the parameters are built but no purchase flow is shown.
                mActivity?.apply { mBillingClient.launchBillingFlow(this, billingFlowParams) }
            } else {
                SLog.d("No valid product details params found")
            }
        } else {
            SLog.d("productDetailsParamsList empty")
        }
    }

        /**
         * Receives results from launchBillingFlow through the listener set in initialize;
         * cancelled or failed results leave the flag unchanged.
         */
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
        }

    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()) {
                    // Example: an OK acknowledgement stores true, and any other code stores false
                    // and notifies as well.
                    restartApp(it.responseCode == BillingClient.BillingResponseCode.OK)
                }
            }
        }
    }

}
