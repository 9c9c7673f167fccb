package com.bratevia.util;

/**
 * A one-method callback that an implementer supplies to hear that payment status changed.
 */
public interface BillingCommunicator {
    void paymentStatusChanged();
}
