package com.tortatix.app.picisx.model.net;

/**
 * The data of an answer that carries nothing beyond success or failure.
 */
public class EmptyResult {
}
