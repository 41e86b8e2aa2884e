package com.lorvadex.attendance.bus.web_services.models.authentication;

/**
 * Model class used to generate authorization tokens using a card serial instead
 * of the username/password combination defined on the
 * BasicCredentialsAuthTokenRequestModel class.
 */
public class CardCredentialsAuthTokenRequestModel extends AuthTokenRequestModelBase {

    /**
     * The serial number that can be used to uniquely identify the access card
     * as being assigned to a specific user.
     */
    public String CardSerial;

    /**
     * The card pin specified by a user for additional authorization purposes.
     * This value is optional.
     */
    public String CardPin;

    /** Constructor not accepting any parameters. */
    public CardCredentialsAuthTokenRequestModel() { }

    /** Constructor accepting the minimum required parameters. */
    public CardCredentialsAuthTokenRequestModel(String cardSerial) {
        // Delegates with a null pin, so the pin-less request matches the two-argument form with
        // CardPin left null.
        this(cardSerial, null);
    }

    /** Constructor accepting all possible parameters. */
    public CardCredentialsAuthTokenRequestModel(String cardSerial, String cardPin) {
        // As with the other request models, the base properties stay unset until
        // PopulateWithDefaults is called.
        this.CardSerial = cardSerial;
        this.CardPin = cardPin;
    }
}
