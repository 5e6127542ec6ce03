/*
 * Unit tests, with no Spring context, for FormatUtils, ResourceUtils and PageDto. They cover
 * flooring, rounding and ceiling to a number of decimals, and the costing date and grouped integer
 * formats under the default zone and locale. They also cover concurrent formatting, loading a
 * classpath resource as bytes and as a file, and page metadata.
 */
package com.rallarel.spring.util.application;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.rallarel.spring.util.application.exception.ApplicationException;
import com.rallarel.spring.util.infrastructure.rest.dto.PageDto;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;

class UtilsTest {

    @Test
    void formatsNumbersDatesAndNames() {
        // Worked cases: 2.567 floored to 2 places gives 2.56, and 2.561 ceiled to 2 places gives
        // 2.57.
        assertThat(FormatUtils.floorFloat(2.567f, 2)).isEqualTo(2.56f);
        assertThat(FormatUtils.roundFloat(1.5f, 0)).isEqualTo(2f);
        assertThat(FormatUtils.ceilFloat(2.561f, 2)).isEqualTo(2.57f);
        // 0.7 and 0.1 have no exact binary form. These cases pin that floor and ceil still return
        // them unchanged rather than one step below or above.
        assertThat(FormatUtils.floorFloat(0.7f, 1)).isEqualTo(0.7f);
        // 2.675 also has no exact float form, yet the expected result rounds up to 2.68.
        assertThat(FormatUtils.roundFloat(2.675f, 2)).isEqualTo(2.68f);
        assertThat(FormatUtils.ceilFloat(0.1f, 1)).isEqualTo(0.1f);
        // Start of day in the system default zone, so the expected day holds in whatever zone the
        // test runs.
        final long timestamp = LocalDate.of(2026, 3, 9).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertThat(FormatUtils.formatCostingDate(timestamp)).isEqualTo("20260309");
        assertThat(FormatUtils.normalize("Bath room, 2nd floor", "_")).isEqualTo("Bath_room_2nd_floor");
        // The grouping separator comes from the default locale, so the expected text is built from
        // it rather than from a fixed comma.
        final char separator = DecimalFormatSymbols.getInstance().getGroupingSeparator();
        assertThat(FormatUtils.formatCostingInteger(1234567)).isEqualTo("1" + separator + "234" + separator + "567");
    }

    @Test
    void formatsFromManyThreadsAtOnce() throws Exception {
        // Eight threads each format their own date and number 5000 times. Any formatter state
        // shared between threads would show up as a mismatch.
        final ExecutorService pool = Executors.newFixedThreadPool(8);
        final List<Future<Boolean>> results = new ArrayList<>();
        for (int day = 1; day <= 8; day++) {
            final long timestamp = LocalDate.of(2026, 3, day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            // Days 1 to 8 are single digits, so appending the day to the fixed prefix gives the
            // eight-digit yyyyMMdd text.
            final String date = "2026030" + day;
            // For example, day 3 gives 3333333, which groups into three blocks.
            final int number = day * 1111111;
            // The expected text is computed once on the test thread, then compared with every
            // concurrent result.
            final String grouped = FormatUtils.formatCostingInteger(number);
            results.add(pool.submit(() -> IntStream.range(0, 5000).allMatch(i ->
                FormatUtils.formatCostingDate(timestamp).equals(date) && FormatUtils.formatCostingInteger(number).equals(grouped))));
        }
        // shutdown lets the submitted tasks finish, and each get below waits for its own task.
        pool.shutdown();

        for (final Future<Boolean> result : results) {
            assertThat(result.get()).isTrue();
        }
    }

    @Test
    void loadsResourcesAsBytesAndFile() throws Exception {
        final byte[] data = ResourceUtils.loadResourceData("application.properties");

        assertThat(new String(data, StandardCharsets.UTF_8)).contains("spring.application.name=example");
        // The File form must give exactly the same bytes as the byte-array form.
        assertThat(Files.readAllBytes(ResourceUtils.loadResourceFile("application.properties").toPath())).isEqualTo(data);
        // A missing resource surfaces as ApplicationException, with the message key as its
        // message.
        assertThatThrownBy(() -> ResourceUtils.loadResourceData("missing.txt"))
            .isInstanceOf(ApplicationException.class)
            .hasMessage("service.error.file-not-found");
    }

    @Test
    void pageDtoCarriesThePage() {
        // Page index 1 of size 3 over 7 items: the content is d, e, f, and the page count is
        // ceil(7 / 3) = 3.
        final PageDto<String> page = new PageDto<>(new PageImpl<>(List.of("d", "e", "f"), PageRequest.of(1, 3), 7));

        assertThat(page.getPage()).isEqualTo(1);
        assertThat(page.getSize()).isEqualTo(3);
        assertThat(page.getContent()).containsExactly("d", "e", "f");
        assertThat(page.getPageCount()).isEqualTo(3);
        assertThat(page.getItemCount()).isEqualTo(7);
    }
}
