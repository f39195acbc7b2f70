/*
 * Type token that tells ApiClient.execute to read the uuid response into a Certificate, built with
 * its owning task.
 */
package com.bravimex.weathergo.core.service.events.base;

import com.bravimex.weathergo.core.service.model.Certificate;
import com.bluelinelabs.logansquare.ParameterizedType;

class CertificateParser extends ParameterizedType<Certificate> {
    final BaseRequestTask parent;

    CertificateParser(BaseRequestTask parent) {
        this.parent = parent;
    }
}
