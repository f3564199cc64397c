/*
 * A plain holder with public fields and no behaviour; callers fill each field.
 */
package com.pridanix.bean;

/**
 * One saved account row: id = open_id + source (the account_table key), the account name and its
 * plain password.
 */
public class AccountInfo {
    public String id;
    public String account;
    public String password;
}
