package com.rallarel.spring.util.infrastructure.rest.dto;

import java.util.List;

import org.springframework.data.domain.Page;

import lombok.Getter;
import lombok.ToString;

/**
 * PageDto for page responses.
 *
 * @param <T> the page object
 *
 */
@ToString(callSuper = true)
public class PageDto<T> {

  /** the retrieved page */
  @Getter
  private Integer page;

  /** the page size */
  @Getter
  private Integer size;

  /** the page content */
  @Getter
  private List<T> content;

  /** the total page count */
  @Getter
  private Integer pageCount;

  /** the total item count */
  @Getter
  private Long itemCount;


  /**
   * Constructor from {@link Page}.
   * 
   * @param page the {@link Page}.
   */
  public PageDto(final Page<T> page) {
    this.size = page.getSize();
    // Spring Data page numbers are zero-based, so the first page is reported as 0, not 1.
    this.page = page.getNumber();
    this.content = page.getContent();
    this.pageCount = page.getTotalPages();
    // The total item count is a long, so it can exceed the Integer range used by the other
    // counters.
    this.itemCount = page.getTotalElements();
  }



}
