package com.SoldeBex.Refraction;

/**
 * The refraction statics project that the host hands to plug-ins and
 * sequence workers.
 */
public interface IRefractionStaticsProject {
}
