/*
 * Shows a scanned contact card with one button, which opens the system's add-contact screen filled
 * in from the card. Only the first name, phone, e-mail and address of the card are passed, and
 * empty values are not sent.
 */
package com.obrara.ovjet.BarcodeResult;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.obrara.ovjet.R;

/**
 * This is Manages the business card (address book) format result handler: adds the contact.
 */
public final class AddressBookResultHandler extends ResultHandler {

    public AddressBookResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getDisplayTitle() {
        return R.string.qrcode_result_desc_card;
    }

    @Override
    public int[] getButtonStringIdList() {
        int[] btnList = { R.string.qrcode_result_card_btn_string };
        return btnList;
    }

    @Override
    public void handleButtonPress(int index) {
        // getResult returns the ParsedResult given to the constructor.
        AddressBookParsedResult card = (AddressBookParsedResult) getResult();
        switch (index) {
            // Only index 0 exists, matching the single button id above; other indexes do nothing.
            case 0:
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // putExtra leaves out null or empty values, so fields the card lacks stay blank in
                // the form.
                putExtra(intent, ContactsContract.Intents.Insert.NAME, first(card.getNames()));
                putExtra(intent, ContactsContract.Intents.Insert.PHONE, first(card.getPhoneNumbers()));
                putExtra(intent, ContactsContract.Intents.Insert.EMAIL, first(card.getEmails()));
                putExtra(intent, ContactsContract.Intents.Insert.POSTAL, first(card.getAddresses()));
                putExtra(intent, ContactsContract.Intents.Insert.COMPANY, card.getOrg());
                putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, card.getTitle());
                putExtra(intent, ContactsContract.Intents.Insert.NOTES, card.getNote());
                // If no app handles the insert, launchIntent shows a short failure message instead
                // of throwing.
                launchIntent(intent);
                break;
        }
    }

    private static String first(String[] values) {
        // Gives null for a missing or empty array, which putExtra then skips; for {"a","b"} it
        // gives "a".
        return values == null || values.length == 0 ? null : values[0];
    }
}
