/*
 * Callbacks for the creation, start and destruction of the prison service.
 */
package com.weldera.androidprison.prison;

public interface PrisonServiceListener
{

    void onPrisonServicesCreate();

    void onPrisonServicesStart(String type);

    void onPrisonServicesDestroy();

}
