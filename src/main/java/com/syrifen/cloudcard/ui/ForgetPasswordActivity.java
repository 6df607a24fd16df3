/*
 * Reuses ChangePasswordActivity unchanged as a separate activity class.
 */
package com.syrifen.cloudcard.ui;

public class ForgetPasswordActivity extends ChangePasswordActivity {

}
