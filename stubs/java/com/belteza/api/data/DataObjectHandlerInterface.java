/** Stands in for the Belteza application's API: the service type of a data-object handler. */
package com.belteza.api.data;

public interface DataObjectHandlerInterface {
}
