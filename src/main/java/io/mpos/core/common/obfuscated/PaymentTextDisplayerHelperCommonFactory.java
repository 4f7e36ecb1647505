/*
 * Supplies PaymentTextDisplayerHelperCommon instances through Dagger's Factory interface.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

public final class PaymentTextDisplayerHelperCommonFactory implements Factory {
  private static final class SingletonHolder {

    /**
     * Holder idiom: the shared factory is created when getInstance first loads this class.
     */
    private static final PaymentTextDisplayerHelperCommonFactory INSTANCE = new PaymentTextDisplayerHelperCommonFactory();
  }

  public static PaymentTextDisplayerHelperCommonFactory getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static PaymentTextDisplayerHelperCommon create() {
    return new PaymentTextDisplayerHelperCommon();
  }

  @Override
  public Object get() {
    // Each call returns a new helper; nothing is cached.
    return provideInstance();
  }

  public PaymentTextDisplayerHelperCommon provideInstance() {
    return create();
  }
}
