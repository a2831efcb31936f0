package com.ea.blast;

/**
 * Input module type ids that pointer events carry to the engine.
 */
class ModuleCatalog
{
    static final int kModuleTypeIdInvalid     = 0;
    static final int kModuleTypeIdTouchScreen = 1;
    static final int kModuleTypeIdTouchPad    = 2;
}
