package com.drarivik.common.kinfoc;

/**
 * Owner type of ConfigSaveThread.
 */
class KInfocConfigSaver {
}
