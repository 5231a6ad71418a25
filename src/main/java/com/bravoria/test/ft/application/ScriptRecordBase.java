package com.bravoria.test.ft.application;

/**
 * Base of the commands that record into a script: a new recording or the insert wizards,
 * which are driven through a pseudo recorder.
 */
public class ScriptRecordBase extends ScriptBase {
}
