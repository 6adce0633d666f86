/*
 * Keeps Robolectric's standard Android instrumentation rules and adds one package that the sandbox
 * must leave to the outer class loader.
 */
package com.neusoft.quickprint;

import org.robolectric.annotation.Config;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric loads com.sun.* outside its sandbox, so the PDF stand-in's buffer class is loaded
 * there too: both sides of new PDFFile(ByteBuffer) then see one class.
 */
public class HostConfigurer extends AndroidConfigurer {
    public HostConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void withConfig(InstrumentationConfiguration.Builder builder, Config config) {
        super.withConfig(builder, config);
        // The trailing dot limits the match to that package and its subpackages.
        builder.doNotAcquirePackage("net.sf.andpdf.");
    }
}
