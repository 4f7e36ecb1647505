/*
 * Ties each stored DTO class to the database name it is kept under, so the provider can choose a
 * collection from a class alone.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

public enum CollectionType {
  TRANSACTION("transaction", LocalOfflineTransactionDTO.class),
  CONFIGURATION("configuration", LocalConfigurationDto.class),
  METRICS("metrics", BackendMetricsDTO.class);

  private String name;
  private Class<?> dtoClass;

  CollectionType(final String name, final Class<?> dtoClass) {
    this.name = name;
    this.dtoClass = dtoClass;
  }

  /**
   * Matches by exact class equality, so a subclass of a listed DTO finds nothing and gets null;
   * LocalConfigurationDto.class yields CONFIGURATION, stored under "configuration".
   */
  public static CollectionType findByDtoClass(final Class<?> clazz) {
    for (CollectionType e : values()) {
      if (e.getDtoClass().equals(clazz)) {
        return e;
      }
    }
    return null;
  }

  public String getName() {
    return name;
  }

  public Class<?> getDtoClass() {
    return dtoClass;
  }
}
