package org.ksoap2.deserialization;

import org.ksoap2.serialization.AttributeContainer;

/**
 * Implementations copy named values from the container into their own fields.
 */
public interface Deserializable {
  /**
   * Initialize this Object within Data returned in the SoapBody
   */
  void fromSoapResponse(final AttributeContainer container);
}
