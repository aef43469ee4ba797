package com.example.yzc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class YzcApplication {

    public static void main(String[] args) {
        SpringApplication.run(YzcApplication.class, args);
    }

}
