package com.selnelia.histor.ui.activities.h100.permission;

/**
 * The H100 device's user manager: the account list of AccountManagerActivity (members, their
 * used space, create / reset / delete).
 */
public class HSH100UserManagerActivity extends AccountManagerActivity {
}
