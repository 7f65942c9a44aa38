/*
 * Holds a contact's name, address and phone. Only the phone has a getter, and the empty
 * constructor leaves all three null.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/** A user's contact (delivery) details. */
public class Contact {
    private String name;
    private String address;
    private String phone;

    public Contact() {
    }

    public Contact(String name, String address, String phone) {
        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
